/*
 * Supplies the IImageManager implementation, a new UILImageManagerImpl on each call, marked as an
 * injection target.
 */
package com.jaltatia.mobile.leviathan.image;

import com.jaltatia.mobile.leviathan.inject.annotation.InjectObject;

public class ImageManagerFactory {
	
	@InjectObject(target=true)
	public static IImageManager getImageManager() {
		return new UILImageManagerImpl();
	}
}
