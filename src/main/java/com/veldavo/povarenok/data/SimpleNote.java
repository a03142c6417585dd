/*
 * Wraps an Ingredient as a checklist note with checked and deleted flags and a position, and keeps
 * the starting value so edits can be detected.
 */
package com.veldavo.povarenok.data;

public class SimpleNote{

    private Ingredient text = new Ingredient();
    private Ingredient textBase = new Ingredient();
    private boolean isChecked = false;
    private boolean isDeleted = false;
    private int position;

    public SimpleNote(Ingredient value, int position) {
        this.text = value;
        this.textBase = value;
        this.isChecked = false;
        this.position = position;
    }

    /**
     * position stays 0 with this constructor.
     */
    public SimpleNote(Ingredient value, boolean isChecked) {
        this.text = value;
        this.textBase = value;
        this.isChecked = isChecked;
    }

    /**
     * text and textBase start as the same object, so changing that Ingredient in place does not
     * count as an edit; only setIngredient with an unequal value makes this true.
     */
    public boolean isEdited() {
        return !text.equals(textBase);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Ingredient getIngredient() {
        return text;
    }

    public void setIngredient(Ingredient value) {
        this.text = value;
    }

    public Ingredient getIngredientBase() {
        return textBase;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
