package xyz.belretra.collection;

/**
 * Пара значений
 * @param <A> тип первого значения
 * @param <B> тип второго значения
 */
public interface Pair<A,B> {
    /**
     * Возвращает первое значение
     * @return первое значение
     */
    A getFirst();

    /**
     * Возвращает второе значение
     * @return второе значение
     */
    B getSecond();
}
