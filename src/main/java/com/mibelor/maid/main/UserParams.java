package com.mibelor.maid.main;

/**
 * User part of a register request.
 */
public class UserParams {
    public String userName;
    public String password;
    public String phoneNumber;

    public UserParams() {
    }
}
