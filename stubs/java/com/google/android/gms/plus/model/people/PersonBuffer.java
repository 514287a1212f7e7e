// Stand-in for Google+'s PersonBuffer: a list of people that is closed after reading.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private List<Person> mPeople;

    public PersonBuffer(List<Person> people) {
        mPeople = people;
    }

    public int getCount() {
        return mPeople.size();
    }

    public Person get(int index) {
        return mPeople.get(index);
    }

    public void close() {
        mPeople = null;
    }
}
