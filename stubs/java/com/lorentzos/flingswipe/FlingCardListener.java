// Stand-in for the swipe-card library (com.lorentzos.flingswipe): the sides a card can leave by.
package com.lorentzos.flingswipe;

public class FlingCardListener {
    public enum ExitDirection {
        LEFT, RIGHT
    }
}
