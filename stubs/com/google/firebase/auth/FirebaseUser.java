/*
 * Stand-in for Firebase Authentication's signed-in user (com.google.firebase.auth).
 */
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
