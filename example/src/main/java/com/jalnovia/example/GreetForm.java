/*
 * Form bean that carries the single name value read by GreetCtrl.hello.
 */
package com.jalnovia.example;

import com.jalnovia.frame.ctrl.BaseForm;

public class GreetForm extends BaseForm {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
