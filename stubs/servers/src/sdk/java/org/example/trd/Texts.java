// Sample SDK of the MC stand-in: a third-party (trd) class outside the kd. packages.
package org.example.trd;

public class Texts {
    public static String upper(String s) {
        return s.toUpperCase();
    }
}
