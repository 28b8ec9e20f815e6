/* Stand-in for the platform's sign-in cache interface: the basic-mode task holds it and calls nothing on it. */
package com.garvanix.um.aas;

public interface ICacheByConnection {
}
