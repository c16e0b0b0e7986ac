/*
 * Holds the feed's JSON as Gson fills it: data wraps a current-condition list.
 */
package org.lanbetec.meteo;

import java.util.ArrayList;
import java.util.List;

public class Meteo {
	protected Data data = new Data();
	
	public static class Data {
		protected List<CurrentCondition> current_condition = new ArrayList<CurrentCondition>();
	}
}
