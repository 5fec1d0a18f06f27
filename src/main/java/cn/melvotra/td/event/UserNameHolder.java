package cn.melvotra.td.event;

/**
 * Holds a user name; the no-arg constructor leaves name null.
 */
public class UserNameHolder {
	public UserNameHolder(){
		
	}
	
	public UserNameHolder(String name){
		this.name=name;
	}
	
	private String name;

	public String getName() {
		return name;
	}

}
