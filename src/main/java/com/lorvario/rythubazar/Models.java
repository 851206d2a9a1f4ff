package com.lorvario.rythubazar;

public class Models {
    /**
     * Non-static inner class, so a States object can only be created through an enclosing Models
     * instance.
     */
    public  class States {

        private android.R.string _StateCode;
        public String StateName;
        public android.R.bool IsVisible;
        public android.R.integer IdState;

        public States(android.R.string StateCode)
        {
            set_StateCode(StateCode);
        }
        public android.R.string get_StateCode() {
            return _StateCode;
        }
        public void set_StateCode(android.R.string _StateCode) {
            this._StateCode = _StateCode;
        }

    }
}
