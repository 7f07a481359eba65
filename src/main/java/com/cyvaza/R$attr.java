package com.cyvaza;

/**
 * Class representing the attr-related resource identifiers
 * 
 */
public final class R$attr {

}
