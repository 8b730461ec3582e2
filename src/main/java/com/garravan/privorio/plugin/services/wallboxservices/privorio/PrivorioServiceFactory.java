package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import device.BleDevice;

import errors.UnsupportedChannelException;

import factory.ServiceFactoryBase;

import qe.y_2;

public class PrivorioServiceFactory extends ServiceFactoryBase {

	/**
	 * Each call builds a new service for the channel in options. Channels not listed here throw
	 * UnsupportedChannelException.
	 */
	public PrivorioService createPrivorioService(DefaultOptions options, KeyValueStore settingsStore) {
		PrivorioService privorioService;
		switch (options.getChannel()) {
			case REST:
				y_2 restClient = buildRestClient(options, settingsStore, true);
				privorioService = new PrivorioRestClient(restClient);
				break;
			case UDP:
				privorioService = new UdpPrivorioClient(options.getAddress(), options.getPort());
				break;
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
