package com.ixnetro.match.event;

/**
 * Posted once a bet has been placed; the bet slip screens close on it.
 */
public class BetFinishedEvent {
}
