package com.mivolin.worker.model;

/**
 * Holds an id and a single string: the constructor and the properties accessors store it in
 * clear_name, and toString prints it under the label name.
 */
public class Node {
    private int id;
    private String clear_name;

    public Node(int id, String properties) {
        this.id = id;
        this.clear_name = properties;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProperties() {
        return clear_name;
    }

    public void setProperties(String properties) {
        this.clear_name = properties;
    }

    @Override
    public String toString() {
        return "Node{id='" + id + "', name=" + clear_name + "}";
    }
}
