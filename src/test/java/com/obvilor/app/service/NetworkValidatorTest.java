/*
 * Checks address validation: IPv6 in short, bracketed or full form passes, and so does dotted
 * IPv4, while an IPv4 octet above 255 fails both checks.
 */
package com.obvilor.app.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkValidatorTest {
    @Test
    public void ipv6InShortOrPaddedFormIsValid() {
        assertTrue(NetworkValidator.isValidIP("2001:db8::1"));
        assertTrue(NetworkValidator.isValidIP("[2001:db8::1]"));
        assertTrue(NetworkValidator.isValidIP("2001:0db8:85a3:0000:0000:8a2e:0370:7334"));
        assertTrue(NetworkValidator.isValidIP("192.168.1.1"));
        assertFalse(NetworkValidator.isValidIP("256.168.1.1"));
    }

    @Test
    public void aDottedNumberWithAnOctetAbove255IsNoAddress() {
        assertFalse(NetworkValidator.isValidIPv4OrDomain("256.168.1.1"));
        assertTrue(NetworkValidator.isValidIPv4OrDomain("192.168.1.1"));
        // A host name passes the second check, which accepts domains as well as IPv4.
        assertTrue(NetworkValidator.isValidIPv4OrDomain("server.example"));
    }
}
