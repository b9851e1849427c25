// Stand-in for the Facebook SDK (plain stand-in, not the served SDK): the error type login
// callbacks declare.
package com.facebook;

public class FacebookException extends RuntimeException {
}
