/*
 * Maps the channel in DefaultOptions to one PrivorioService implementation, building a new
 * instance on each call. REST gets a PrivorioRestClient over a Retrofit client from the inherited
 * buildClient. UDP uses the configured address and port. BLE looks the device up by address
 * through the gateway singleton. Any exception during the BLE lookup or construction, and any
 * channel without a case, ends in UnsupportedChannelException.
 */
package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import devices.BleDevice;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

import retrofit2.Retrofit;

public class PrivorioServiceFactory extends BaseServiceFactory {

	public PrivorioService create(DefaultOptions options, KeyValueStore settingsStore) {
		PrivorioService privorioService;
		switch (options.getChannel()) {
			case REST:
				Retrofit restClient = buildClient(options, settingsStore, true);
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
					BleDevice device = BleGatewayImpl.getInstance().getDevice(options.getAddress());
					privorioService = new BlePrivorioInfoSource(device);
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
