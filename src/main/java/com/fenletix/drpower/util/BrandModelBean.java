/*
 * Gson bean pairing a brand string with a model string, with setters only.
 */
package com.fenletix.drpower.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandModelBean {

	@SerializedName("brand")
	@Expose
	private  String branstring;  

	@SerializedName("model")
	@Expose
	private  String modelstring;  


	public void setbranstring(String branstring)
	{
		this.branstring=branstring; 
	}

	public void setmodelstring(String modelstring)
	{
		this.modelstring=modelstring; 
	} 

}
