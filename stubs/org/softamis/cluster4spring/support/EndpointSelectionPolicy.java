package org.softamis.cluster4spring.support;

import java.util.List;

import org.springframework.remoting.RemoteAccessException;

/**
 * Stand-in for Cluster4Spring, which no registry serves: picks the endpoint of a call.
 */
public interface EndpointSelectionPolicy<E extends Endpoint<SI>, SI extends ServiceMoniker> {

	E selectServiceEndpoint(List<E> aEndpoints) throws RemoteAccessException;
}
