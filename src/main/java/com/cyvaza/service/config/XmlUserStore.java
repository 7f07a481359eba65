/*
 * Keeps saved users in users.xml under the app files directory, mirrored in a DOM document and a
 * map from user id to UserInfo. init must run first: it creates the file with an empty userinfos
 * root when absent, then turns each user element into a nested map for UserInfo.load. Adding or
 * removing a user and setting the auto-login or last-login id each edit the DOM under the users
 * map's lock, then rewrite the whole file. A file that fails to parse, or that has user elements
 * but none loaded under the last-login or auto-login id, is deleted and recreated empty.
 */
package com.cyvaza.service.config;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.util.StreamUtils;
import com.cyvaza.util.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUserStore implements UserStore {

    protected Context context;
    protected File userFile;
    /**
     * Held in memory only; setCurrentUser also saves the user, but no current-user marker is
     * written.
     */
    protected UserInfo currentUser;
    /**
     * Keyed by userId; init wraps it in Collections.synchronizedMap, whose wrapper is also the
     * monitor every synchronized block here locks, so map calls and document edits share one lock.
     */
    protected Map users = new HashMap();
    protected DocumentBuilder documentBuilder;
    /**
     * The parsed users.xml; each change is made here first and then written out whole by
     * saveDocument.
     */
    protected Document document;
    protected Logger logger;
    protected String autoLoginName = "";
    protected String lastLoginName = "";
    protected StringBuilder buffer = new StringBuilder();

    public UserInfo getCurrentUser() {
        return this.currentUser;
    }

    public UserInfo getUser(String userId) {
        return (UserInfo) this.users.get(userId);
    }

    /**
     * Takes the first element named tag anywhere below element, in document order, and joins the
     * values of its child nodes; an element with no children gives null. A missing element throws
     * NullPointerException, which loadDocument treats as a reason to skip the user.
     */
    public String getElementText(Element element, String tag) {
        Element el = (Element) element.getElementsByTagName(tag).item(0);
        if (el == null) {
            throw new NullPointerException();
        }
        NodeList nodes = el.getChildNodes();
        StringBuilder sb = null;
        if (nodes.getLength() != 0) {
            sb = new StringBuilder();
            for (int j = 0; j < nodes.getLength(); j++) {
                sb.append(nodes.item(j).getNodeValue());
            }
        }

        return sb != null ? sb.toString() : null;
    }

    protected Map parseUserMap(Element element) {
        Map userInfo = new HashMap();
        this.parseChildren(userInfo, element);

        return userInfo;
    }

    /**
     * A null value is written as empty text and every value is trimmed, so spaces at either end of
     * a field such as myNote are not kept.
     */
    protected Element createTextElement(Document document, String tag, String value) {
        String v = value != null ? value : "";
        v = v.trim();

        Element el = document.createElement(tag);

        Node node = document.createTextNode(v);

        el.appendChild(node);

        return el;
    }

    /**
     * The logger is set before anything likely to fail so both catch blocks can log; on failure
     * the ids and users are cleared and users.xml is deleted and recreated, ignoring errors from
     * that retry.
     */
    public void init(Context context) {
        try {
            this.context = context;
            this.logger = LoggerFactory.getLogger(getClass());
            this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            this.users = Collections.synchronizedMap(users);
            this.initFile();
            this.loadDocument();
        } catch (ParserConfigurationException ex) {
            this.logger.error("DocumentBuilder init failed", ex);
            this.lastLoginName = null;
            this.autoLoginName = null;
            this.users.clear();
            userFile.delete();
            try {
                this.initFile();
            } catch (Exception exx) {
            }
        } catch (Exception ex) {
            this.logger.error("XML file init failed", ex);
            this.lastLoginName = null;
            this.autoLoginName = null;
            this.users.clear();
            userFile.delete();
            try {
                this.initFile();
            } catch (Exception exx) {
            }
        }
    }

    /**
     * null only clears the reference; any other user is saved through addUser, replacing its
     * stored copy, and made current within one hold of the lock.
     */
    public void setCurrentUser(UserInfo userinfo) {
        if (userinfo == null) {
            this.currentUser = null;
        } else {
            synchronized (users) {
                this.addUser(userinfo);
                this.currentUser = userinfo;
            }
        }
    }

    /**
     * Puts each child element's text into the map under its tag name, but collects matchcondition,
     * searchcondition, mailtemplate and setting and, after the flat pass, parses each into its own
     * HashMap under that tag; non-element nodes are skipped.
     */
    protected void parseChildren(Map userInfo, Element element) {

        List subElements = new ArrayList();

        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element child = (Element) children.item(i);

            if (child.getNodeName().equals("matchcondition")
                    || child.getNodeName().equals("searchcondition")
                    || child.getNodeName().equals("mailtemplate") || child.getNodeName().equals("setting")) {
                subElements.add(child);
            } else {
                // getElementText searches from the parent, so it returns the first element of that
                // name at any depth; writeChildren puts plain values before nested ones, so a
                // top-level value is found first.
                userInfo.put(child.getNodeName(), this.getElementText(element, child.getNodeName()));
            }
        }

        for (Iterator iterator = subElements.iterator(); iterator.hasNext();) {
            Element item = (Element) iterator.next();

            Map subInfo = new HashMap();
            userInfo.put(item.getNodeName(), subInfo);

            this.parseChildren(subInfo, item);
        }
    }

    /**
     * Copies the values under the lock so callers get a list that later adds and removes do not
     * change; its order follows the hash map.
     */
    public List getAllUsers() {

        List userInfos = new ArrayList();
        synchronized (users) {
            for (Iterator iter = users.values().iterator(); iter.hasNext();) {
                Object user = iter.next();
                userInfos.add(user);
            }
        }
        return userInfos;
    }

    /**
     * Replaces any stored user with the same id: removeUser drops the old map entry and element,
     * then the new element is appended and the file rewritten. A null argument throws
     * RuntimeException.
     */
    public void addUser(UserInfo userInfo) {
        if (userInfo == null) {
            throw new RuntimeException("userinfo can't be null.");
        }
        this.removeUser(userInfo);

        synchronized (users) {
            String userId = userInfo.userId;

            try {
                users.put(userId, userInfo);

                Element root = this.document.getDocumentElement();
                Element element = this.document.createElement("user");
                this.writeChildren(userInfo.toMap(), element);
                root.appendChild(element);

                this.saveDocument();
            } catch (Exception ex) {
                // On failure the user is taken back out of the map, so getAllUsers does not list
                // it.
                users.remove(userInfo.userId);
                this.logger.error("userinfo add failed", ex);
            }
        }
    }

    /**
     * 自动登录
     */
    public void setAutoLogin(String userId) {
        // Replaces any autoLogin elements with a single new one at the end of the root; a null id
        // is written as empty text while the field itself holds null.
        synchronized (users) {
            Element root = this.document.getDocumentElement();

            NodeList oldNodes = root.getElementsByTagName("autoLogin");
            for (int i = 0; i < oldNodes.getLength(); i++) {
                root.removeChild(oldNodes.item(i));
            }
            Element autoLogin = this.document.createElement("autoLogin");
            root.appendChild(autoLogin);

            String text = (userId == null) ? "" : userId;
            Node value = this.document.createTextNode(text);
            autoLogin.appendChild(value);

            this.autoLoginName = userId;

            this.saveDocument();
        }
    }

    /**
     * Writes every String value as a text element, then each Map value as a child element filled
     * by recursion; any other value type fails the String cast. Plain values therefore come before
     * nested ones.
     */
    protected void writeChildren(Map map, Element element) {

        Map subMaps = new HashMap();

        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            Object value = map.get(key);

            if (value instanceof Map) {
                subMaps.put(key, value);
            } else {
                element.appendChild(createTextElement(this.document, key, (String) value));
            }
        }

        for (Iterator iter = subMaps.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            Element subElement = this.document.createElement(key);
            element.appendChild(subElement);

            this.writeChildren((Map) subMaps.get(key), subElement);
        }
    }

    /**
     * 自动登录的id
     */
    public String getAutoLogin() {
        return this.autoLoginName;
    }

    /**
     * Does nothing when the id is not in the map. Otherwise removes the map entry and the first
     * user element whose first id text equals the id, then rewrites the file; on an exception the
     * map entry is put back.
     */
    public void removeUser(UserInfo userInfo) {
        if (userInfo == null) {
            throw new RuntimeException("userinfo can't bu null.");
        }

        synchronized (users) {
            String userId = userInfo.userId;
            if (!users.containsKey(userId)) {
                return;
            }

            try {
                users.remove(userId);

                Element root = this.document.getDocumentElement();

                NodeList userNodes = root.getElementsByTagName("user");
                for (int i = 0; i < userNodes.getLength(); i++) {
                    Element user = (Element) userNodes.item(i);
                    if (user.getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue().equals(userId)) {
                        root.removeChild(user);
                        break;
                    }
                }

                this.saveDocument();
            } catch (Exception ex) {
                users.put(userId, userInfo);
                this.logger.error("userinfo delete failed", ex);
            }
        }
    }

    public void setLastLogin(String userId) {
        synchronized (users) {
            Element root = this.document.getDocumentElement();

            NodeList oldNodes = root.getElementsByTagName("lastLogin");
            for (int i = 0; i < oldNodes.getLength(); i++) {
                root.removeChild(oldNodes.item(i));
            }
            Element lastLogin = this.document.createElement("lastLogin");
            root.appendChild(lastLogin);

            String text = (userId == null) ? "" : userId;
            Node value = this.document.createTextNode(text);
            lastLogin.appendChild(value);

            this.lastLoginName = userId;

            this.saveDocument();
        }
    }

    /**
     * 上一次登录的id
     */
    public String getLastLogin() {
        return this.lastLoginName;
    }

    /**
     * The root gets empty autoLogin and lastLogin children because loadDocument reads item(0) of
     * each without a null check whenever user elements exist.
     */
    protected void createEmptyFile() throws IOException {
        userFile.createNewFile();

        this.document = documentBuilder.newDocument();
        Element rootElement = this.document.createElement("userinfos");

        Element autoLogin = this.document.createElement("autoLogin");
        Element lastLogin = this.document.createElement("lastLogin");
        rootElement.appendChild(autoLogin);
        rootElement.appendChild(lastLogin);

        this.document.appendChild(rootElement);

        this.saveDocument();
    }

    /**
     * Points userFile at users.xml in the files directory and creates it only when it does not
     * exist, leaving an existing document to loadDocument.
     */
    protected void initFile() throws IOException {
        File root = this.context.getFilesDir();
        String userXmlFile = root.getAbsolutePath() + "/users.xml";
        this.userFile = new File(userXmlFile);

        if (!this.userFile.exists()) {
            this.createEmptyFile();
        }
    }

    protected void loadDocument() throws IOException, SAXException {

        InputStream in = this.context.openFileInput(userFile.getName());

        try {
            this.document = this.documentBuilder.parse(in);
        } finally {
            in.close();
        }

        Element root = this.document.getDocumentElement();
        NodeList userNodes = root.getElementsByTagName("user");
        if (userNodes.getLength() > 0) {
            Element autoLogin = (Element) root.getElementsByTagName("autoLogin").item(0);
            this.autoLoginName = (autoLogin.getChildNodes().getLength() == 0) ? null : autoLogin.getChildNodes()
                    .item(0).getNodeValue();

            Element lastLogin = (Element) root.getElementsByTagName("lastLogin").item(0);
            this.lastLoginName = (lastLogin.getChildNodes().getLength() == 0) ? null : lastLogin.getChildNodes()
                    .item(0).getNodeValue();

            for (int i = 0; i < userNodes.getLength(); i++) {
                Node userNode = userNodes.item(i);
                if (userNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                UserInfo userInfo = null;
                try {
                    Map userInfoMap = this.parseUserMap((Element) userNode);
                    userInfo = new UserInfo();
                    userInfo.load(userInfoMap);
                } catch (NullPointerException ex) {
                    continue;
                } catch (Exception ex) {
                	this.logger.error("userinfo load failed", ex);
                	continue;
                }
                // Users sharing an id collapse to the last one in the file.
                users.put(userInfo.userId, userInfo);
            }
            // 若没有有效用户数据 则清空用户数据
            if (!this.users.containsKey(this.lastLoginName) && !this.users.containsKey(this.autoLoginName)) {
                // Example: with lastLogin and autoLogin both null, containsKey finds no user that
                // has an id, so every loaded user is dropped and the file starts over.
                this.lastLoginName = null;
                this.autoLoginName = null;
                this.users.clear();
                userFile.delete();
                this.initFile();
            }
        } else {
            // No users: both ids become null and the file is saved with empty autoLogin and
            // lastLogin elements.
            this.setLastLogin(null);
            this.setAutoLogin(null);
        }
    }

    /**
     * Rewrites the whole file from the root element. An IOException is logged and not rethrown, so
     * callers carry on with the in-memory change as if it were saved.
     */
    protected void saveDocument() {
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(userFile);
            XmlWriter writer = new XmlWriter(true);
            writer.write(this.document.getDocumentElement(), fos);
            
            fos.flush();
        } catch (IOException ex) {
            this.logger.error("error on save user info", ex);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }
}
