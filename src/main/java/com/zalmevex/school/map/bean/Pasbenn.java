/*
 * Holds a status string and six int values: accept, head, birth, tel, email and classes. Any int
 * that is never set reads as 0. toString prints all seven fields on one line.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class Pasbenn implements Serializable {
    private String status;
    private int accept;
    private int head;
    private int birth;
    private int tel;
    private int email;
    private int classes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getClasses() {
        return classes;
    }

    public void setClasses(int classes) {
        this.classes = classes;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order with only status quoted, e.g. status ok and head
        // 1 give Pasbenn{status='ok', accept=0, head=1, birth=0, tel=0, email=0, classes=0}.
        return "Pasbenn{" +
                "status='" + status + '\'' +
                ", accept=" + accept +
                ", head=" + head +
                ", birth=" + birth +
                ", tel=" + tel +
                ", email=" + email +
                ", classes=" + classes +
                '}';
    }

    public int getAccept() {
        return accept;
    }

    public int getHead() {
        return head;
    }

    public int getBirth() {
        return birth;
    }

    public int getEmail() {
        return email;
    }

    public int getTel() {
        return tel;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public void setBirth(int birth) {
        this.birth = birth;
    }

    public void setTel(int tel) {
        this.tel = tel;
    }

    public void setEmail(int email) {
        this.email = email;
    }
}
