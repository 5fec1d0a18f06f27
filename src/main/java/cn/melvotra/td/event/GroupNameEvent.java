/*
 * Fixed once built: name has a getter and no setter, so a new event is needed for a new name.
 */
package cn.melvotra.td.event;

/**
 * Carries a new group name; the no-arg constructor leaves name null.
 */
public class GroupNameEvent {
	public GroupNameEvent(){
		
	}
	
	public GroupNameEvent(String name){
		this.name=name;
	}
	
	private String name;

	public String getName() {
		return name;
	}

}
