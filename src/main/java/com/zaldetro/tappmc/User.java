/*
 * Response type of the login methods in RequestInterface; it declares no fields.
 */
package com.zaldetro.tappmc;

public class User {
}
