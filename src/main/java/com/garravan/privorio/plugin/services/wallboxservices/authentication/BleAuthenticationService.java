package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;

import udp.UdpBaseService;

import mc.w_2;

import bluetooth.BleDevice;

import jb.b_2;

class BleAuthenticationService extends UdpBaseService implements AuthenticationService {
    private final BleDevice connection;

    public BleAuthenticationService(BleDevice connection) {
        this.connection = connection;
    }

    @Override
    public b_2 logout(String alias) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public b_2 logoutAll(String alias) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public b_2 login(String alias, String serial, String otp) {
        final String payloadStr = serial.trim() + " " + otp.trim();
        final byte[] data = new Builder()
                .setMessageType(2)
                .setParameterId(PrivorioParameter.BLE_AUTH.getParameterId())
                .setPayload(encodePayload(payloadStr, PrivorioParameter.BLE_AUTH.getType()))
                .build();

        return toCompletable(sendRequest(connection, data, BleAuthenticationService::loginPayload, BleAuthenticationService::loginResult, data[0]));
    }

    // region payload sender
    private static Object loginPayload(byte[] data) {
        return data;
    }

    private static w_2 loginResult(Object packets) {
        return w_2.a;
    }

    @Override
    public b_2 resetPassword(String alias, String serial, String puk, String newPassword) {
        final var parameter = PrivorioParameter.RESET_PASSWORD;

        final var payloadStr = serial.trim() + " " + puk.trim() + " " + newPassword.trim();
        final var data = new Builder()
                .setMessageType(2)
                .setParameterId(parameter.getParameterId())
                .setPayload(encodePayload(payloadStr, parameter.getType()))
                .build();

        return toCompletable(sendRequest(connection, data, BleAuthenticationService::resetPasswordPayload, BleAuthenticationService::resetPasswordResult, data[0]));
    }

    private static Object resetPasswordPayload(byte[] data) {
        return data;
    }

    private static w_2 resetPasswordResult(Object packets) {
        return w_2.a;
    }

    @Override
    public b_2 changePassword(String alias, String serial, String oldPassword, String newPassword) {
        final var parameter = PrivorioParameter.CHANGE_PASSWORD;

        final var payloadStr = serial.trim() + " " + oldPassword.trim() + " " + newPassword.trim();
        final var data = new Builder()
                .setMessageType(2)
                .setParameterId(parameter.getParameterId())
                .setPayload(encodePayload(payloadStr, parameter.getType()))
                .build();

        return toCompletable(sendRequest(connection, data, BleAuthenticationService::changePasswordPayload, BleAuthenticationService::changePasswordResult, data[0]));
    }

    private static Object changePasswordPayload(byte[] data) {
        return data;
    }

    private static w_2 changePasswordResult(Object packets) {
        return w_2.a;
    }

    @Override
    public b_2 freshLogin(String alias, String serial, String password) {
        final String payloadStr = serial.trim() + " " + password.trim();
        final byte[] data = new Builder()
                .setMessageType(2)
                .setParameterId(PrivorioParameter.BLE_AUTH.getParameterId())
                .setPayload(encodePayload(payloadStr, PrivorioParameter.BLE_AUTH.getType()))
                .build();

        return toCompletable(sendRequest(connection, data, BleAuthenticationService::loginPayload, BleAuthenticationService::loginResult, data[0]));
    }
    //endregion
}
