/*
 * Carries one project row: its id, names and version names in two forms, and whether a build is
 * running.
 */
package e1.builder.server.module;

import e1.builder.server.processor.Command;

/**
 * 项目信息 对应t_vb_project表
 */
public class ProjectInfo {

	private int id;

	private String name;

	private String name_en;

	private String vname;

	private String vname_en;

	/**
	 * While a project's script runs, ServerRunnerTest expects this flag set in the database and
	 * cleared after. A project already marked gets no build.
	 */
	private boolean building;

	/**
	 * 列表中一个项目的长度: ID 4 + 名称 + 版本
	 */
	public static int getLength() {
		// This is one entry of the list reply: a 4-byte id, then name and version in fixed fields
		// of NAME_LENGTH bytes each, so 4 + 2n bytes for a NAME_LENGTH of n.
		return 4 + Command.NAME_LENGTH * 2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVname_en() {
		return vname_en;
	}

	public void setVname_en(String vname_en) {
		this.vname_en = vname_en;
	}

	public boolean isBuilding() {
		return building;
	}

	public void setBuilding(boolean building) {
		this.building = building;
	}

}
