package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import devices.BleDevice;

import errors.UnsupportedChannelException;

public class PrivorioServiceFactory {

	/**
	 * Each call builds a new service for the channel in options. Channels not listed here throw
	 * UnsupportedChannelException.
	 */
	public PrivorioService create(DefaultOptions options, KeyValueStore settingsStore) {
		PrivorioService privorioService;
		switch (options.getChannel()) {
			case TEST:
				privorioService = new SimulatedPrivorioService();
				break;
			case BLE:
				try {
					BleDevice deviceService = BleGatewayImpl.getInstance().getDevice(options.getAddress());
					privorioService = new BlePrivorioInfoSource(deviceService);
				} catch (Exception ex) {
					throw new UnsupportedChannelException(options.getChannel());
				}
				break;
			default:
				throw new UnsupportedChannelException(options.getChannel());
		}
		return privorioService;
	}
}
