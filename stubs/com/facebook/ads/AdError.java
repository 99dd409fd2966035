/*
 * Stand-in for Facebook Audience Network's AdError: the type its listener's onError names.
 */
package com.facebook.ads;

public class AdError {
}
