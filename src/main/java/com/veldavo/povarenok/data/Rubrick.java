/*
 * A cookbook rubric as an id and display name, ordered with numeric ids first in numeric order and
 * non-numeric ids after them.
 */
package com.veldavo.povarenok.data;

import java.io.Serializable;

public class Rubrick implements Serializable, Comparable<Rubrick> {

	public String id = "";
	public String name = "";

    public Rubrick(String key, String value){
        this.id = key;
        this.name = value;
    }

    @Override
    public int compareTo(Rubrick another) {

        int result = 0;

        try {
            Integer anotherInt = Integer.parseInt(another.id);
            // a non-numeric id sorts after a numeric one
            result = 1;
            Integer thisInt = Integer.parseInt(this.id);
            result = thisInt.compareTo(anotherInt);
        } catch (Exception e) {
            // Reached with result 0 only when another.id is not numeric; then a numeric this.id
            // gives -1 and two non-numeric ids compare equal. Example: "5" vs "12" gives -1
            // numerically, though as strings it would be greater.
            if (result == 0) {
                try {
                    Integer.parseInt(this.id);
                    result = -1;
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "Rubrick{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
