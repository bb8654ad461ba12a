/*
 * Mirrors a serializable response of result, message and a data section listing modules, products,
 * rom types, rom info and probabilities. The constructor builds data, and Data's constructor
 * builds each list, so a fresh instance holds empty lists rather than nulls. The nested classes
 * are inner, not static, so each needs an enclosing ModuleInfo to be created and, when serialized,
 * carries that instance with it.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ModuleInfo implements Serializable {
    public String result = "";
    public String message = "";
    public Data data;

    public class Data implements Serializable{
        public String mobile = "";
        public ArrayList<Module> modules;
        public ArrayList<Product> products;
        public ArrayList<Rom_types> rom_types;
        public ArrayList<Rom_info> rom_info;
        public ArrayList<Probability> probabilitys;

        public Data() {
            modules = new ArrayList<Module>();
            products = new ArrayList<Product>();
            rom_types = new ArrayList<Rom_types>();
            rom_info = new ArrayList<Rom_info>();
            probabilitys = new ArrayList<Probability>();
        }
    }

    public class Module implements Serializable{
        public String f_id = "";
        public String m_name = "";
        /**
         * Selection flag starts as "0"; Probability uses the same default.
         */
        public String m_select_flag = "0";
    }

    public class Product implements Serializable{
        public String type = "";
        public String name = "";
        public String id = "";
    }

    public class Rom_types implements Serializable{
        public String name = "";
        public String id = "";
    }

    public class Rom_info implements Serializable{
        public String id = "";
        public String version = "";
    }

    public class Probability implements Serializable{
        public String type = "";
        public String name = "";
        public String m_select_flag = "0";
    }

    public ModuleInfo() {
        data = new Data();
    }

}
