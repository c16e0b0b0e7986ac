/*
 * Holds one weather reading: humidity, Celsius and Fahrenheit temperatures, and a list of
 * descriptions.
 */
package org.lanbetec.meteo;

import java.util.ArrayList;
import java.util.List;

public class CurrentCondition {
	protected int humidity =0;
	protected int temp_C = 0;
	protected int temp_F = 0;
	protected List<WeatherDesc> weatherDesc = new ArrayList<WeatherDesc>();
	
	@Override
	public String toString() {
		// The values are joined with no separators, so humidity 80, 12 and 54 give "801254",
		// followed by each description.
		StringBuilder sb = new StringBuilder();
		sb.append(this.humidity);
		sb.append(this.temp_C);
		sb.append(this.temp_F);
		
		for(WeatherDesc it : this.weatherDesc)
			sb.append(it.toString());
			
		return sb.toString();
	  }
}
