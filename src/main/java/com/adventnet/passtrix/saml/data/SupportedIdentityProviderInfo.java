/*
 * Mutable holder for one identity provider's display name, its light-theme and dark-theme image
 * paths, and a default IdentityProviderProperty. Setters store what they are given and getters
 * return the same references, with no validation.
 */
package com.adventnet.passtrix.saml.data;

import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

public class SupportedIdentityProviderInfo
{
	//supported information
	private String identityProviderName;
	private String identityProviderImagePath;
	private String identityProviderDarkThemeImagePath;
	/**
	 * Stored as a reference rather than a copy, so the caller and this object share the same
	 * settings instance.
	 */
	private IdentityProviderProperty identityProviderDefaultProperty;
	
	/**
	 * Every field stays null until its setter runs. Nothing fills in a default property, so
	 * getIdentityProviderDefaultProperty returns null until setIdentityProviderDefaultProperty is
	 * called.
	 */
	public SupportedIdentityProviderInfo()
	{
	}
	
	public String getIdentityProviderName()
	{
		return this.identityProviderName;
	}
	
	public String getIdentityProviderImagePath()
	{
		return this.identityProviderImagePath;
	}
	
	public String getIdentityProviderDarkThemeImagePath()
	{
		return this.identityProviderDarkThemeImagePath;
	}
	
	public IdentityProviderProperty getIdentityProviderDefaultProperty()
	{
		return this.identityProviderDefaultProperty;
	}
	
	public void setIdentityProviderName(String identityProviderName)
	{
		this.identityProviderName = identityProviderName;
	}
	
	public void setIdentityProviderImagePath(String identityProviderImagePath)
	{
		this.identityProviderImagePath = identityProviderImagePath;
	}
	
	public void setIdentityProviderDefaultProperty(IdentityProviderProperty identityProviderDefaultProperty)
	{
		this.identityProviderDefaultProperty = identityProviderDefaultProperty;
	}

	public void setIdentityProviderDarkThemeImagePath(String identityProviderDarkThemeImagePath) 
	{
		this.identityProviderDarkThemeImagePath = identityProviderDarkThemeImagePath;
	}
}
