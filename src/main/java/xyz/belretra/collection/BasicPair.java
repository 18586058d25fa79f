/*
 * Holds two values of independent types, either possibly null, in final fields set once by the
 * constructor and read through the Pair getters.
 */
package xyz.belretra.collection;

/**
 * Простая неизменяемая пара значений
 * @param <A> тип первого значения
 * @param <B> тип второго значения
 */
public class BasicPair<A,B> implements Pair<A,B> {
    protected final A first;
    protected final B second;

    /**
     * Конструктор
     * @param first первое значение
     * @param second второе значение
     */
    public BasicPair(A first, B second){
        this.first = first;
        this.second = second;
    }

    @Override
    public A getFirst(){ return first; }

    @Override
    public B getSecond(){ return second; }
}
