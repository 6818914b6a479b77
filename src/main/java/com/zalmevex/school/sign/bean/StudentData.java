/*
 * Wraps a server reply listing students: a status string, an error message and a list of
 * StudentInfor entries. StudentInfor is a non-static inner class, so each instance belongs to an
 * enclosing StudentData and cannot be built without one. It keeps a student number, name, photo
 * address, an integer status and a selection flag.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;
import java.util.List;

public class StudentData implements Serializable{
    private String status;//00 成功，01 失败
    private String errMsg;//错误信息，status为01的时候会有错误提示
    private List<StudentInfor> data;

    public String getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<StudentInfor> getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setData(List<StudentInfor> data) {
        this.data = data;
    }

    public class StudentInfor implements Serializable {
        private String studentno;//学号
        private String studentname ;//学生名称
        private String photo;//头像地址
        /**
         * Held as an int, unlike the String status of the enclosing reply.
         */
        private int status;//状态，1是没有签到  2已签到   3请假
        /**
         * Public and also wrapped by accessors, so it can be changed either way; it starts false.
         */
        public boolean isChose;

        public boolean isChose() {
            return isChose;
        }

        public void setChose(boolean chose) {
            isChose = chose;
        }

        public String getStudentno() {
            return studentno;
        }

        public String getStudentname() {
            return studentname;
        }

        public String getPhoto() {
            return photo;
        }

        public int getStatus() {
            return status;
        }

        public void setStudentno(String studentno) {
            this.studentno = studentno;
        }

        public void setStudentname(String studentname) {
            this.studentname = studentname;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
