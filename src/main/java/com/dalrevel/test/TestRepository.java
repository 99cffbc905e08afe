/*
 * Generates a test repository file: a users root element holding one administrator and 2000
 * numbered test users, written as markup to repository.xml in the working directory.
 */
package com.dalrevel.test;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestRepository {
    public static Element admin() {
        Element u = new Element("user");
        u.addContent(new Element("username", "admin"));
        u.addContent(new Element("pin", "1234"));
        Element g = new Element("groups");
        g.addContent(new Element("group", "PINsafeAdministrators"));
        g.addContent(new Element("group", "PINsafeUsers"));
        u.addContent(g);
        return u;
    }
    
    /**
     * Every field derives from n, so each user is distinct; the PIN is 1000 + n, giving 1000 for n
     * = 0 and 2999 for n = 1999.
     */
    public static Element user(int n) {
        Element u = new Element("user");
        Element g = new Element("groups");
        g.addContent(new Element("group", "PINsafeUsers"));
        u.addContent(g);
        u.addContent(new Element("username", "testuser" + n));
        u.addContent(new Element("first-name", "Test"));
        u.addContent(new Element("last-name", "User" + n));
        u.addContent(new Element("email", "testuser" + n + "@mail.example"));
        u.addContent(new Element("password", "pass" + n));
        u.addContent(new Element("pin", (1000 + n) + ""));
        return u;
    }
    
    
    public static void main(String args[]) {
        // The String[] argument selects the attributes constructor, so the namespace goes into the
        // opening tag rather than into the contents.
        Element e = new Element("users", new String[] {"xmlns=\"http://dalrevel.com/xmlrepository\""});
        e.addContent(admin());
        for(int n = 0; n < 2000; n++) {
            e.addContent(user(n));
        }
        try {
            FileOutputStream o = new FileOutputStream("repository.xml");
            o.write(e.toString().getBytes());
            o.close();
        } catch (FileNotFoundException e1) {
        } catch (IOException e1) {
        }
    }
}
