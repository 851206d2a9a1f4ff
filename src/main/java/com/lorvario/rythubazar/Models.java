/*
 * Holds a state's code behind a getter and setter, and its name, visibility and id as public
 * fields. States is an inner class, so building one needs a Models instance.
 */
package com.lorvario.rythubazar;

public class Models {
    public  class States {

        private String _StateCode;
        public String StateName;
        public String IsVisible;
        public String IdState;

        public States(String StateCode)
        {
            set_StateCode(StateCode);
        }
        public String get_StateCode() {
            return _StateCode;
        }
        public void set_StateCode(String _StateCode) {
            this._StateCode = _StateCode;
        }

    }
}
