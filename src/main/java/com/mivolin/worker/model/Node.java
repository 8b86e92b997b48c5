package com.mivolin.worker.model;

/**
 * A node of the NDF server: its id and its clear name (the JSON key clear_name), which toString
 * prints under the label name.
 */
public class Node {
    private int id;
    private String clear_name;

    public Node(int id, String clearName) {
        this.id = id;
        this.clear_name = clearName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClearName() {
        return clear_name;
    }

    public void setClearName(String clearName) {
        this.clear_name = clearName;
    }

    @Override
    public String toString() {
        return "Node{id='" + id + "', name=" + clear_name + "}";
    }
}
