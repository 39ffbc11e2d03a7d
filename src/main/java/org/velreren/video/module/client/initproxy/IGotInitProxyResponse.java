package org.velreren.video.module.client.initproxy;

/**
 * Receives the init proxy's response (IClientApi.registerInitProxyResponse).
 */
public interface IGotInitProxyResponse {
}
