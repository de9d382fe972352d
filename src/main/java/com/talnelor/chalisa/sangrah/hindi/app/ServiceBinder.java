package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioCacheService and AudioService return from onBind. It hands the bound
 * service to the connection, which casts it to the service it asked for.
 */
public class ServiceBinder extends Binder
{
	private final Service service;

	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	/**
	 * This returns a plain Service; a cast to the wrong service class fails with
	 * ClassCastException.
	 */
	public Service getService()
	{
		return service;
	}
}
