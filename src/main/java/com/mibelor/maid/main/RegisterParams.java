package com.mibelor.maid.main;

/**
 * The three parts of a register request (RegisterFragment turns them into the request JSON).
 */
public class RegisterParams {
    public AppParams appParams;
    public DeviceInfo deviceInfo;
    public UserParams userParams;

    public RegisterParams() {
    }
}
