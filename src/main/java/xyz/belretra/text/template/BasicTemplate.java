/*
 * Splits a template once into literal text and ${...} slots, then fills the slots from an object's
 * bean properties. context(cls) gives a Builder, and build() fixes its two flags into a Context
 * that shares this template's parts and caches the class's getters. Context.eval walks the parts
 * in order. Each slot becomes either the named property or the result of running the slot text in
 * the shared Nashorn engine, with every property bound as a variable.
 */
package xyz.belretra.text.template;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Текстовый шаблон: текст вне ${...} копируется как есть,
 * каждое ${...} заменяется значением, вычисленным по объекту
 */
public class BasicTemplate {
    // Even indexes hold the text between substitutions, odd ones the text inside ${...}.
    protected final List<String> parts = new ArrayList<String>();

    /**
     * Конструктор
     * @param text текст шаблона, например "${year}/${month}"
     */
    public BasicTemplate(String text){
        // Scans left to right and adds two parts per slot plus one final literal, so the list
        // always has odd length. For example, "${year}/${month}" gives "", "year", "/", "month",
        // "".
        int from = 0;
        while( true ){
            int b = text.indexOf("${", from);
            // The closing brace is searched only after the ${, so a second ${ before it becomes
            // part of the slot: "${a${b}" gives the slot "a${b".
            int e = b<0 ? -1 : text.indexOf('}', b+2);
            // An unclosed ${ is plain text too.
            if( e<0 ){
                parts.add(text.substring(from));
                return;
            }
            parts.add(text.substring(from, b));
            // Slot text is trimmed, so "${ day }" names the property day.
            parts.add(text.substring(b+2, e).trim());
            from = e+1;
        }
    }

    /**
     * Создает построитель контекста вычисления для объектов заданного класса
     * @param <T> тип объекта
     * @param cls класс объекта, его свойства (getXxx()) доступны в шаблоне по имени xxx
     * @return построитель
     */
    public <T> Builder<T> context(Class<T> cls){
        // Every call gets a fresh Builder with both options off. It is an inner class so that
        // build() can reach this template's parts.
        return new Builder<T>(cls);
    }

    /**
     * Построитель контекста вычисления
     * @param <T> тип объекта
     */
    public class Builder<T> {
        protected final Class<T> cls;
        protected boolean align = false;
        protected boolean javaScript = false;

        protected Builder(Class<T> cls){
            this.cls = cls;
        }

        /**
         * Дополнять целые числа ведущими нулями до двух цифр
         * @return этот построитель
         */
        public Builder<T> align(){
            align = true;
            return this;
        }

        /**
         * Вычислять текст внутри ${...} как выражение JavaScript над свойствами объекта
         * @return этот построитель
         */
        public Builder<T> useJavaScript(){
            javaScript = true;
            return this;
        }

        /**
         * Создает контекст вычисления
         * @return контекст
         */
        public Context<T> build(){
            // The Context gets the template's own list, not a copy, which stays valid because the
            // shown code changes parts only during construction.
            return new Context<T>(parts, cls, align, javaScript);
        }
    }

    // One engine for all templates, made on first use; eval locks on it.
    private static ScriptEngine engine;

    /**
     * If the runtime has no Nashorn engine, every JavaScript slot fails here. Because engine stays
     * null in that case, the lookup is retried on each call.
     */
    private static synchronized ScriptEngine getEngine(){
        if( engine!=null ){ return engine; }
        engine = new ScriptEngineManager().getEngineByName("nashorn");
        if( engine==null ){
            throw new IllegalStateException("no nashorn script engine");
        }
        return engine;
    }

    /**
     * Контекст вычисления шаблона для объектов заданного класса
     * @param <T> тип объекта
     */
    public static class Context<T> {
        protected final List<String> parts;
        protected final boolean align;
        protected final boolean javaScript;
        // Read methods of the bean properties, by property name.
        protected final Map<String,Method> getters = new LinkedHashMap<String,Method>();

        protected Context(List<String> parts, Class<T> cls, boolean align, boolean javaScript){
            this.parts = parts;
            this.align = align;
            this.javaScript = javaScript;
            try {
                // Introspection stops at Object, so getClass is not exposed as a property, and
                // write-only properties are skipped.
                for( PropertyDescriptor pd : Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors() ){
                    if( pd.getReadMethod()!=null ){
                        getters.put(pd.getName(), pd.getReadMethod());
                    }
                }
            } catch( IntrospectionException e ){
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }

        /**
         * Вычисляет шаблон для объекта
         * @param obj объект
         * @return текст
         */
        public String eval(T obj){
            // In JavaScript mode every getter runs once, on the first slot, and the map is reused
            // for later slots. All getters run even if the scripts use only a few of them.
            Map<String,Object> values = null;
            StringBuilder sb = new StringBuilder();
            for( int i=0; i<parts.size(); i++ ){
                String part = parts.get(i);
                if( i%2==0 ){
                    sb.append(part);
                    continue;
                }
                Object v;
                if( javaScript ){
                    if( values==null ){
                        values = new LinkedHashMap<String,Object>();
                        for( String name : getters.keySet() ){ values.put(name, read(obj, name)); }
                    }
                    v = evalScript(part, values);
                } else {
                    // Without JavaScript the slot must be an exact property name, so "${month+1}"
                    // fails in read.
                    v = read(obj, part);
                }
                sb.append(format(v));
            }
            return sb.toString();
        }

        /**
         * An unknown name throws IllegalArgumentException. A getter that throws or cannot be
         * accessed surfaces as IllegalStateException wrapping the reflective cause.
         */
        protected Object read(T obj, String name){
            Method m = getters.get(name);
            if( m==null ){
                throw new IllegalArgumentException("no property "+name);
            }
            try {
                return m.invoke(obj);
            } catch( ReflectiveOperationException e ){
                throw new IllegalStateException("can't read "+name, e);
            }
        }

        protected static Object evalScript(String script, Map<String,Object> values){
            ScriptEngine se = getEngine();
            synchronized( se ){
                // The engine's own scope is shared, so the values are removed after the call.
                Bindings b = se.getBindings(ScriptContext.ENGINE_SCOPE);
                b.putAll(values);
                try {
                    return se.eval(script);
                } catch( ScriptException e ){
                    // An unbound name such as ${nope} ends up here, reported with the script text
                    // as a prefix.
                    throw new IllegalArgumentException(script+": "+e.getMessage(), e);
                } finally {
                    for( String name : values.keySet() ){ b.remove(name); }
                }
            }
        }

        protected String format(Object v){
            // Only numbers with a finite integral value are padded, and they print as a long. A
            // script's 4.0 gives "04", 2025 stays "2025", and -5 gives "-5". 0.5 and NaN fall
            // through to String.valueOf.
            if( align && v instanceof Number ){
                double d = ((Number)v).doubleValue();
                if( d==Math.rint(d) && !Double.isInfinite(d) ){
                    return String.format("%02d", (long)d);
                }
            }
            return String.valueOf(v);
        }
    }
}
