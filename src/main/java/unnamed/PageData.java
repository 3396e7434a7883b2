package unnamed;

/**
 * A stock (or sector) by name and code.
 */
public class PageData {
	public String name;
	public String code;

	public PageData(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
