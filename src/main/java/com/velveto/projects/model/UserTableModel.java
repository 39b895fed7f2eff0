/*
 * Mutable holder for one user row: a fixed id, mobile number, password, token, login flag and two
 * last-sync times.
 */
package com.velveto.projects.model;

public class UserTableModel {
    /**
     * Only id is final; the other fields may be updated in place after the object is built.
     */
    public final int id;
    public String mobileNo;
    public String password;
    public String usidToken;
    public int isLogin;
    public String ppDetailsLastSyncTime;
    public String submitDataLastSyncTime;


    /**
     * Leaves both last-sync times null; use the longer constructor when they are known.
     */
    public UserTableModel(int id, String mobileNo, String password, String usidToken,int isLogin) {
        this.id = id;
        this.mobileNo = mobileNo;
        this.password = password;
        this.usidToken = usidToken;
        this.isLogin = isLogin;
    }


    public UserTableModel(int id, String mobileNo, String password, String usidToken, int
            isLogin,
                          String ppDetailsLastSyncTime,
                          String submitDataLastSyncTime) {
        this.id = id;
        this.mobileNo = mobileNo;
        this.password = password;
        this.usidToken = usidToken;
        this.isLogin = isLogin;
        this.ppDetailsLastSyncTime = ppDetailsLastSyncTime;
        this.submitDataLastSyncTime = submitDataLastSyncTime;
    }
}
