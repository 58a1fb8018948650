/*
 * Holds the lists of units, editorials and newsletters offered as options. Each entry type extends
 * NamedOption, so code can show any of them through getId and getName alone; Unit maps its city to
 * the name. Unit and Editorial have a no-argument constructor as well as one taking id and name,
 * while NewsLetter has only the two-argument one.
 */
package br.com.zenrarel.radiodow.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchOptions implements Serializable {
    private static final long serialVersionUID = -7322814920656893872L;

    @SerializedName("units")
    public ArrayList<Unit> units;
    @SerializedName("editorials")
    public ArrayList<Editorial> editorials;
    @SerializedName("newsletters")
    public ArrayList<NewsLetter> newsLetters;

    /**
     * Abstract base giving the three option types a common id and name view.
     */
    public static abstract class NamedOption implements Serializable {

        private static final long serialVersionUID = -6848883656194992614L;

        public abstract long getId();
        public abstract String getName();
    }

    public static class Unit extends NamedOption {
        private static final long serialVersionUID = 6175676017833954539L;
        @SerializedName("id")
        public long id;
        @SerializedName("city")
        public String city;

        @Override
        public long getId() { return id; }

        /**
         * A unit's display name is its city; there is no separate name field.
         */
        @Override
        public String getName() { return city; }

        public Unit(long id, String city) {
            this.id = id;
            this.city = city;
        }

        /**
         * Leaves id at 0 and city null until the fields are set directly.
         */
        public Unit() {}
    }

    public static class Editorial extends NamedOption {
        private static final long serialVersionUID = -1124262281755021269L;
        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;

        @Override
        public long getId() {return id;}

        @Override
        public String getName() { return name; }

        public Editorial(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Editorial() {}
    }

    public static class NewsLetter extends NamedOption {
        private static final long serialVersionUID = 8274458042971145619L;
        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;

        @Override
        public long getId() {return id;}

        @Override
        public String getName() { return name; }

        public NewsLetter(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
