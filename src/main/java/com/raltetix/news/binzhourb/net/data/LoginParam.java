/*
 * Immutable login request body holding the phone number and password as typed.
 */
package com.raltetix.news.binzhourb.net.data;

public class LoginParam {

    private String Tel;
    private String Password;

    public LoginParam(String tel, String password) {
        this.Tel = tel;
        this.Password = password;
    }
}
