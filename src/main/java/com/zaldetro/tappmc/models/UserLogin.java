/*
 * Declares no fields, constructors or methods beyond the implicit defaults.
 */
package com.zaldetro.tappmc.models;

public class UserLogin {
}
