package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 TokenCachingStrategy, present only as the parameter type of
 * Session.restoreSession (the game passes null). The stand-in Session always caches its
 * sign-in in its own SharedPreferences and ignores any strategy.
 */
public abstract class TokenCachingStrategy {
}
