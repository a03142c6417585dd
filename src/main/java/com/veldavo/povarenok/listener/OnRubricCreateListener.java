/*
 * Callback giving the id string of a newly created rubric.
 */
package com.veldavo.povarenok.listener;

public interface OnRubricCreateListener {
    public void onCreated(String rubricId);
}
