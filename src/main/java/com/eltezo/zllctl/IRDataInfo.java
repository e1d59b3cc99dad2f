/*
 * A serializable record that pairs a short IR data id and an int uId with a display name.
 */
package com.eltezo.zllctl;

import java.io.Serializable;

public class IRDataInfo implements Serializable {
	
	private static final long serialVersionUID = -9190967878640797177L;
	
	public short IRDataId;
	public int uId;
	public String IRDataName;
}
