/*
 * Mirrors a bug list response: result, message and a data section with bug items, a module tree in
 * std_info and a total. The constructors build data, its list, std_info and each Module's child
 * list, so none of them start null. Module nests itself through modules, giving a tree of any
 * depth.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class SubBlockBugInfo extends Entity {

  public String result = "";
  public String message = "";

  public Data data;

  public class Data extends Entity {
    public ArrayList<Item> list;
    public Module std_info;

    public String totalnum = "";

    public Data() {
      list = new ArrayList<Item>();
      std_info = new Module();
    }
  }

  public class Module extends Entity {
    public String f_id = "";
    public String m_name = "";
    public ArrayList<Module> modules;

    public Module() {
      modules = new ArrayList<Module>();
    }
  }

  public class Item extends Entity {

    public String title = "";
    public String author = "";
    public String create_time = "";
    public String status = "";
    public String able_4_confirm = "";
    public String bug_id = "";
    public String tid = "";
    public String fid = "";
    public String thread_url = "";
    public String author_id = "";
    public String engineerreply = "";
  }

  public SubBlockBugInfo() {
    data = new Data();
  }

}
