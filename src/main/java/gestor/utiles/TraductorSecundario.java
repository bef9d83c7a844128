/*
 * Second-language table that answers from its own hash, by lower-cased key, and falls back to the
 * principal table for keys it lacks.
 */
package gestor.utiles;

public class TraductorSecundario extends AlmacenStrings
{
    AlmacenStrings principal;
    
    public TraductorSecundario(AlmacenStrings principal)
    {
        this.principal=principal;
    }
        
    
    @Override
    public String valor(String clave)
    {      
        clave=clave.toLowerCase();
        String s=hash.get(clave);
        if(s==null)        
            s=principal.valor(clave);        
        return s;
    }
}
