/*
 * Holds a list of Steps with a getter only.
 */
package com.belrozo.thorbadriver.Model;

import java.util.List;

public class Legs {

    /**
     * Nothing in this class assigns it, so it stays null unless filled by reflection, as JSON
     * libraries do.
     */
    private List<Steps> steps;

    public List<Steps> getSteps() {
        return steps;
    }
}
