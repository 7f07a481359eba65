package com.cyvaza;

/**
 * Class representing the references to resources of an Android application 
 */
public final class R {

}
