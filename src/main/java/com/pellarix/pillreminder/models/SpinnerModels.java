package com.pellarix.pillreminder.models;

/**
 * One entry of a spinner's list: its text and whether it is the chosen one.
 */
public class SpinnerModels {

    private String text;
    private boolean activated = false;

    public SpinnerModels(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
