/*
 * Sends authentication requests to a wallbox over BLE, each as one command built with
 * CommandBuilder from op code 2, a PrivorioParameter id and a payload encoded for that parameter's
 * type. The payload is space-separated, trimmed fields. sendCommand from CommandClient receives
 * the device, the command bytes, a payload function and a result function, and execute turns that
 * into the returned Completable. login and freshLogin build the same BLE_AUTH command, differing
 * only in whether the second field is an OTP or a password. No method here uses the alias.
 */
package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;

import udp.CommandClient;

import kotlin.Unit;

import devices.BleDevice;

import io.reactivex.Completable;

class BleAuthenticationService extends CommandClient implements AuthenticationService {
    private final BleDevice connection;

    public BleAuthenticationService(BleDevice connection) {
        this.connection = connection;
    }

    @Override
    public Completable logout(String alias) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Completable logoutAll(String alias) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Completable login(String alias, String serial, String otp) {
        // Fields are trimmed and joined by one space, e.g. serial " A1 " and otp "123 " give "A1
        // 123"; a null field throws NullPointerException before any command is built.
        final String payloadStr = serial.trim() + " " + otp.trim();
        final byte[] data = new CommandBuilder()
                .opCode(2)
                .parameter(PrivorioParameter.BLE_AUTH.getParameterId())
                .payload(encodeValue(payloadStr, PrivorioParameter.BLE_AUTH.getType()))
                .build();

        // The first byte of the built command is passed to sendCommand alongside the full command,
        // together with this command's payload and result functions.
        return execute(sendCommand(connection, data, BleAuthenticationService::loginPayload, BleAuthenticationService::loginResult, data[0]));
    }

    // region payload sender
    private static Object loginPayload(byte[] data) {
        // The command bytes are sent exactly as built, with no further wrapping.
        return data;
    }

    private static Unit loginResult(Object packets) {
        // Whatever packets come back are ignored, so no reply content is checked here.
        return Unit.INSTANCE;
    }

    @Override
    public Completable resetPassword(String alias, String serial, String puk, String newPassword) {
        final var parameter = PrivorioParameter.RESET_PASSWORD;

        // Three fields, serial, PUK and new password, each trimmed and joined by single spaces,
        // sent under RESET_PASSWORD.
        final var payloadStr = serial.trim() + " " + puk.trim() + " " + newPassword.trim();
        final var data = new CommandBuilder()
                .opCode(2)
                .parameter(parameter.getParameterId())
                .payload(encodeValue(payloadStr, parameter.getType()))
                .build();

        return execute(sendCommand(connection, data, BleAuthenticationService::resetPasswordPayload, BleAuthenticationService::resetPasswordResult, data[0]));
    }

    private static Object resetPasswordPayload(byte[] data) {
        return data;
    }

    private static Unit resetPasswordResult(Object packets) {
        return Unit.INSTANCE;
    }

    @Override
    public Completable changePassword(String alias, String serial, String oldPassword, String newPassword) {
        final var parameter = PrivorioParameter.CHANGE_PASSWORD;

        // Same layout as resetPassword with the old password in place of the PUK, sent under
        // CHANGE_PASSWORD; as in the other commands, the reply content is discarded by the result
        // function.
        final var payloadStr = serial.trim() + " " + oldPassword.trim() + " " + newPassword.trim();
        final var data = new CommandBuilder()
                .opCode(2)
                .parameter(parameter.getParameterId())
                .payload(encodeValue(payloadStr, parameter.getType()))
                .build();

        return execute(sendCommand(connection, data, BleAuthenticationService::changePasswordPayload, BleAuthenticationService::changePasswordResult, data[0]));
    }

    private static Object changePasswordPayload(byte[] data) {
        return data;
    }

    private static Unit changePasswordResult(Object packets) {
        return Unit.INSTANCE;
    }

    @Override
    public Completable freshLogin(String alias, String serial, String password) {
        final String payloadStr = serial.trim() + " " + password.trim();
        final byte[] data = new CommandBuilder()
                .opCode(2)
                .parameter(PrivorioParameter.BLE_AUTH.getParameterId())
                .payload(encodeValue(payloadStr, PrivorioParameter.BLE_AUTH.getType()))
                .build();

        // Reuses the login payload and result functions, since this command differs from login
        // only in what its second field holds.
        return execute(sendCommand(connection, data, BleAuthenticationService::loginPayload, BleAuthenticationService::loginResult, data[0]));
    }
    //endregion
}
