/*
 * Stand-in for the Facebook SDK 3 Response (a sign-in service, not rebuilt here).
 */
package com.facebook;

public class Response {
}
