package org.lanbetec.meteo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, left out of mvn test: mvn -q test -Dtest=MeteorologyExample with -Dip=... or
 * -Dlat=... -Dlng=..., and -Dunit=1 for Fahrenheit.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteorologyExample {
	@Test
	public void printWeather() {
		String ip = System.getProperty("ip");
		Meteorology meteorology = ip != null ? new Meteorology(ip)
			: new Meteorology(System.getProperty("lat"), System.getProperty("lng"));
		meteorology.setUnit(Integer.parseInt(System.getProperty("unit", "0")));
		String result = meteorology.loadWeather();
		System.out.println(result + " " + meteorology.getWeatherCondition() + " " + meteorology.getWeatherTemp());
	}
}
