/*
 * Demo controller: the default action returns getGlobalFwd("home"), and hello puts a greeting
 * built from the form's name into the request and returns the forward name "show".
 */
package com.jalnovia.example;

import com.jalnovia.frame.ctrl.BaseCtrl;

//配置在ctrl.properties中的模块demo.greet: /demo/greet.do
public class GreetCtrl extends BaseCtrl {

    public String doDefault(GreetForm form) {
        return getGlobalFwd("home");
    }

    public String hello(GreetForm form) {
        // If the name is null, the greeting ends in the text "null", because string concatenation
        // turns null into "null".
        form.getRequest().setAttribute("greeting", "你好, " + form.getName());
        return "show";
    }
}
